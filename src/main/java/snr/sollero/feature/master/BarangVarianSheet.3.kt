package snr.sollero.feature.master

// Throws the given throwable unchanged, whatever its checked type.
private fun <T : Throwable> rethrow(thrown: Throwable): RuntimeException { throw thrown }
