/*
 * Singleton that passes the name "CharMatcher.none()" to NamedCharMatcher; nothing here overrides
 * any matching.
 */
package app.crypto.tink;

final class NoneMatcher extends NamedCharMatcher {

    static final NoneMatcher INSTANCE=new NoneMatcher();

    private NoneMatcher() {
        super("CharMatcher.none()");
    }


}
