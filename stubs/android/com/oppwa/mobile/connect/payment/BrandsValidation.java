/*
 * Stand-in for the payment SDK (billing, not rebuilt): its checkout screen answers unpaid.
 */
package com.oppwa.mobile.connect.payment;

public class BrandsValidation {
}
