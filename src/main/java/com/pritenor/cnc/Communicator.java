/*
 * Declares a two-method callback contract that receives plain strings.
 */
package com.pritenor.cnc;

public interface Communicator {
    void respond(String data);
    void actionSelected(String no);

}
