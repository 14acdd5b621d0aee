/*
 * Has no fields or methods; an instance carries meaning only through its type.
 */
package net.elnofen.communityclient.Bean;

public class HsOrderRefresh {
}
