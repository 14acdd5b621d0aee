package net.elnofen.communityclient.city;

/**
 * One province, city or county.
 */
public class Cityinfo {
}
