package com.fenvotix.interfaces;

/**
 * DateOfBirthListener notifie la classe qui la Implemente lorsque une date de naissance
 * est introduite
 *
 */
public interface DateOfBirthListener {
    /**
     * The date arrives as a plain string whose format is not checked here.
     */
    void onDateOfBirth(String dateOfBirth);
}
