package snr.keikopos.services

/**
 * The API root of one tenant: the root followed by /t/<email>. Without an email, the root itself.
 */
fun urlTenantDiRoot(root: String, email: String?): String {
    val e = email?.trim()?.lowercase()?.takeIf { it.isNotEmpty() } ?: return root
    return "${root.trimEnd('/')}/t/$e"
}
