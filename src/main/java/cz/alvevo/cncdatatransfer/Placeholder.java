/*
 * Declares an empty package-private class with no members.
 */
package cz.alvevo.cncdatatransfer;

class Placeholder {
}
