/*
 * Stand-in for Oracle RIDC's DataFactory: the type that IdcClient.getDataFactory returns.
 */
package oracle.stellent.ridc.model;

public class DataFactory {
}
