/*
 * HttpPostStringAysn's main-thread callbacks: start, 200 body, or error text.
 */
package com.caldavel.gmsupersdk.http;

public interface LoadListenString {

    void start_load_string();

    void loaded_string(String string);

    void load_deafalt_string(String string);
}
