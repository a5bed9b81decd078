/*
 * Stand-in for Oracle RIDC's HdaBinderSerializer: the program creates one and does not use it.
 */
package oracle.stellent.ridc.model.serialize;

import oracle.stellent.ridc.model.DataFactory;

public class HdaBinderSerializer {

    public HdaBinderSerializer(String encoding, DataFactory factory) {
    }
}
