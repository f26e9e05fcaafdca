/*
 * Declares an empty public class with no fields or methods.
 */
package com.valrorio.installer;

public class DataBindingTriggerClass {
}
