/*
 * Empty class with no fields or methods of its own.
 */
package com.rennero.EarnSmart;

public class DataBindingTriggerClass {
}
