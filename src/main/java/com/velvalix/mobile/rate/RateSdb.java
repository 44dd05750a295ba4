/*
 * Declares an empty public class with no fields or methods.
 */
package com.velvalix.mobile.rate;

public class RateSdb {
}
