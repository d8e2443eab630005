package com.welrerio.wifi.WebService.Models;

/**
 * Result the account-linking page posts back through the JS bridge: an authorization code and
 * the state it was asked with, or an error such as "access_denied".
 */
public class AlexaResult {
    public String code;
    public String state;
    public String error;
}
