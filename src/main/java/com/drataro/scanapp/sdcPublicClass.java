/*
 * Declares an empty public class with no members.
 */
package com.drataro.scanapp;

public class sdcPublicClass {}
