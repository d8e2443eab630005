/*
 * Empty Serializable class with no fields or behaviour of its own.
 */
package com.welrerio.wifi.Model;

import java.io.Serializable;

public class ListValueItemImage implements Serializable{
}
