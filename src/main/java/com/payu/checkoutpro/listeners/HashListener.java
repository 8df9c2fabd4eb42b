/*
 * Callback with one method that takes a raw HashMap of parameters.
 */
package com.payu.checkoutpro.listeners;

import java.util.HashMap;

public interface HashListener {
    void onHashGenerated(HashMap params);
}
