/*
 * Static checks for form input, each returning false on null and otherwise requiring the whole
 * text to match one pattern: Android's email pattern, ten digits, six digits, or ASCII letters and
 * whitespace.
 */
package com.pritenor.cnc;

import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validation {
        public static final boolean isValidEmail(CharSequence target) {
            // Uses matches(), so text with extra characters around a valid address fails.
            return (target == null) ? false : Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }

        public final static boolean isValidNumber(CharSequence target){
            // Only plain ASCII digits count, so "9876543210" passes while "+919876543210" or
            // "98765 43210" fails.
            String mobile_pattern = "\\d{10}";
            boolean result= false;
            if(target == null) result= false;
            else {
                Pattern pattern = Pattern.compile(mobile_pattern);
                Matcher matcher = pattern.matcher(target);
                result= matcher.matches();
            }
            return result;
    }

        public final static boolean isValidPincode(CharSequence target){
            // Exactly six digits, so "560001" passes and "56001" fails.
            String pincode_pattern = "\\d{6}";
            boolean result =false;
            if(target == null) result=false;
            else {
                Pattern pattern = Pattern.compile(pincode_pattern);
                Matcher matcher = pattern.matcher(target);
                result = matcher.matches();
            }
            return result;
    }

    public final static boolean isValidCharacter(CharSequence target){
            // At least one character is needed; "Anne Marie" passes, while "O'Neil" and "José"
            // fail.
            String pattern_character = "^[a-zA-Z\\s]+$";
            boolean result = false;
            if(target == null) result=false;
            else {
                Pattern pattern = Pattern.compile(pattern_character);
                Matcher matcher = pattern.matcher(target);
                result = matcher.matches();
            }
            return result;
    }
}
