/*
 * Declares one private constant, six, which code outside this file cannot see.
 */
package snr.sollero.services

private const val MAKS_TUNGGU_SESI = 6
