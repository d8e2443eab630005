/*
 * Empty class in the gatt package, with no fields or methods.
 */
package com.welrerio.hagallbjarkan.gatt;

public class AckFuture {

}
