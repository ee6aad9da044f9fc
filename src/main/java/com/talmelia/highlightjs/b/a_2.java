/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.talmelia.highlightjs.b;

class a_2 {

}
