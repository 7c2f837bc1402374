/*
 * Holds the server's registration validation messages as one list of strings per form field.
 * hasValidationErrors reports whether any field has at least one message.
 */
package com.edmodo.androidlibrary.datastructure.authentication;

import java.util.List;

public class RegistrationErrors {
    private final List<String> mEmail;
    private final List<String> mFirstName;
    private final List<String> mLastName;
    private final List<String> mPassword;
    private final List<String> mGroupCode;
    private final List<String> mUsername;

    /**
     * Each list is stored as passed and must be non-null, because hasValidationErrors calls
     * isEmpty on all six.
     */
    public RegistrationErrors(List<String> emailErrors, List<String> firstNameErrors,
                              List<String> lastNameErrors, List<String> passwordErrors,
                              List<String> groupCodeErrors, List<String> usernameErrors) {
        mEmail = emailErrors;
        mFirstName = firstNameErrors;
        mLastName = lastNameErrors;
        mPassword = passwordErrors;
        mGroupCode = groupCodeErrors;
        mUsername = usernameErrors;
    }

    public List<String> getEmail() {
        return mEmail;
    }

    public List<String> getFirstName() {
        return mFirstName;
    }

    public List<String> getLastName() {
        return mLastName;
    }

    public List<String> getPassword() {
        return mPassword;
    }

    public List<String> getGroupCode() {
        return mGroupCode;
    }

    public List<String> getUsername() {
        return mUsername;
    }

    /**
     * True as soon as any list has an entry, checking email first. For example, empty email and
     * name lists but a password list of ["too short"] gives true; six empty lists give false.
     */
    public boolean hasValidationErrors() {
        return !mEmail.isEmpty()
                || !mFirstName.isEmpty()
                || !mLastName.isEmpty()
                || !mPassword.isEmpty()
                || !mGroupCode.isEmpty()
                || !mUsername.isEmpty();
    }
}
