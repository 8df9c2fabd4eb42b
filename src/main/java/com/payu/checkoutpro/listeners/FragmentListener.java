/*
 * Callback that receives a fragment, passed as a plain Object.
 */
package com.payu.checkoutpro.listeners;

public interface FragmentListener {
    void onFragmentReady(Object object);
}
