/*
 * Walks the PPOB activation through three LangkahAktivasiPpob steps: Email, then Otp, then Aktif.
 * It starts at Aktif when the settings already mark PPOB as verified. The address, e-mail and
 * phone fields start from AppSettingService. Every network step goes through jalankan, which
 * raises sibuk for the buttons' loading state and stores either the step's PesanAlur or an error
 * PesanAlur built from the exception. A step moves forward only after its call returns without
 * throwing. The last message is shown under the card, in the error colour when flagged galat.
 */
package snr.keikopos.feature.ppob

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.launch
import snr.keikopos.data.AppSettingService
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.shared.ppob.LayananPpob

/**
 * Activation of the PPOB provider: the server's address, the business e-mail and WhatsApp number,
 * then the verification code mailed to it; once checked, PPOB is active.
 */
@Composable
fun AktivasiPpob() {
    // The settings service is created once and serves both the reads here and the writes in the
    // Email step.
    val s = remember { AppSettingService() }
    val scope = rememberCoroutineScope()
    // The starting step is read once. A later change to isPpobTerverifikasi does not move the step
    // while this composable stays in composition.
    var langkah by remember { mutableStateOf(if (s.isPpobTerverifikasi) LangkahAktivasiPpob.Aktif else LangkahAktivasiPpob.Email) }
    var alamat by remember { mutableStateOf(s.getAlamatPpob().orEmpty()) }
    var email by remember { mutableStateOf(s.getEmailPpob().orEmpty()) }
    var telepon by remember { mutableStateOf(s.getIakPhone().orEmpty()) }
    var otp by remember { mutableStateOf("") }
    var pesan by remember { mutableStateOf<PesanAlur?>(null) }
    var sibuk by remember { mutableStateOf(false) }
    // The catch covers every Exception, so sibuk returns to false after both success and failure.
    fun jalankan(aksi: suspend () -> PesanAlur) = scope.launch {
        sibuk = true
        // An exception with no message falls back to a fixed text, and the result is flagged as an
        // error.
        pesan = try { aksi() } catch (e: Exception) { PesanAlur(e.message ?: "Gagal menghubungi server PPOB", true) }
        sibuk = false
    }

    CommonSurfaceCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            Text("Aktivasi PPOB", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            when (langkah) {
                LangkahAktivasiPpob.Email -> {
                    OutlinedTextField(alamat, { alamat = it }, label = { Text("Alamat server PPOB") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(email, { email = it }, label = { Text("Email usaha") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(telepon, { telepon = it }, label = { Text("No. WhatsApp") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                    CustomButton("Kirim Kode", isLoading = sibuk, onClick = {
                        jalankan {
                            // The address and phone are saved before daftar is called, so they
                            // stay saved even if daftar throws. The e-mail is not written here.
                            s.setAlamatPpob(alamat.trim())
                            s.setIakPhone(telepon.trim())
                            // The text returned by daftar becomes the message. Through also, the
                            // step moves to Otp only once daftar has returned.
                            PesanAlur(LayananPpob.daftar(email.trim(), telepon.trim()), false).also { langkah = LangkahAktivasiPpob.Otp }
                        }
                    })
                }
                LangkahAktivasiPpob.Otp -> {
                    OutlinedTextField(otp, { otp = it }, label = { Text("Kode verifikasi") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                    CustomButton("Verifikasi", isLoading = sibuk, onClick = {
                        jalankan {
                            // If verifikasi throws, the step stays at Otp and the exception's
                            // message is shown. The e-mail is trimmed; the typed code is passed as
                            // it stands.
                            LayananPpob.verifikasi(email.trim(), otp)
                            langkah = LangkahAktivasiPpob.Aktif
                            PesanAlur("PPOB aktif. Tekan Ambil dari Server di Data → PPOB untuk mengunduh daftar harga.", false)
                        }
                    })
                    // Returning to the Email step keeps the typed code and the last message.
                    TextButton(onClick = { langkah = LangkahAktivasiPpob.Email }) { Text("Ganti email") }
                }
                // The active line reads the e-mail and agent code from the settings at
                // composition, not from the fields typed above.
                LangkahAktivasiPpob.Aktif -> Text("PPOB aktif: ${s.getEmailPpob().orEmpty()} (agen ${s.getKodeAgenPpob().orEmpty()})")
            }
            pesan?.let { Text(it.teks, color = if (it.galat) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary) }
        }
    }
}
