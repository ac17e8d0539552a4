/*
 * Declares an empty class with no fields or methods.
 */
package com.obleno.adinfo.adrequest;

public class AdErrorRequest {
}
