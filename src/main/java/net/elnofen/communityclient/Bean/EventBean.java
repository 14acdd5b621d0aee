/*
 * Carries no fields or methods, so instances differ only by type.
 */
package net.elnofen.communityclient.Bean;

public class EventBean {
}
