package ru.dallarex.nornikel.interfaces;

/**
 * Restores the fragments back stack after application termination.
 */
public interface IFragmentsRestorationController {
    /**
     * method will perform restoring of last stack of fragments.
     */
    void restoreLastFragments();
}
