/*
 * An abstract Stack subclass whose element type is java.util.Objects, with no members of its own.
 */
package com.obnotra.apps.wepeers.api.apicode;

import java.util.Objects;
import java.util.Stack;

abstract class StackImpl extends Stack<Objects> {
}
