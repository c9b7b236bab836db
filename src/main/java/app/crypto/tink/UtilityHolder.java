/*
 * A package-private class that declares no members of its own.
 */
package app.crypto.tink;

final class UtilityHolder {
}
