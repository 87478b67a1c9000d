/*
 * Empty class with no fields or methods.
 */
package com.obnotra.apps.wepeers.common.customview;

public class CustomerView {
}
