/*
 * The error variant carries the failure as text.
 */
package com.solrivia.ads;

/**
 * Outcome of SolriviaConnect.initialize.
 */
public interface InitializationListener {
    void onInitializationSuccess();

    void onInitializationError(String error);
}
