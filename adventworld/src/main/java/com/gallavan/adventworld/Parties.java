/*
 * Declares the Parties type with no fields, constructors or methods.
 */
package com.gallavan.adventworld;

public class Parties {}
