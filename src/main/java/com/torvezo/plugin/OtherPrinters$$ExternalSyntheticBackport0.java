/*
 * An empty final class with no fields or methods, holding no state.
 */
package com.torvezo.plugin;

public final class OtherPrinters$$ExternalSyntheticBackport0 {}
