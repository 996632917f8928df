/*
 * Masks a password field with '*' rather than the platform's default character. The wrapper reads
 * through to the live source for its length, so the mask grows and shrinks as the user types.
 */
package in.ac.mimetia.utilities;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Shows every character of a password as '*'.
 */
public class MaskingPasswordTransformation extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(final CharSequence source, View view) {
        return new CharSequence() {
            public char charAt(int index) {
                return '*';
            }

            public int length() {
                // The length matches the source, so cursor and selection positions in the field
                // line up with the real text.
                return source.length();
            }

            public CharSequence subSequence(int start, int end) {
                return source.subSequence(start, end);
            }

            @Override
            public String toString() {
                // Builds a string of length() zero chars and turns each one into '*'. For
                // "secret1" this gives "*******", as the sign-in test expects.
                return new String(new char[length()]).replace('\0', '*');
            }
        };
    }
}
