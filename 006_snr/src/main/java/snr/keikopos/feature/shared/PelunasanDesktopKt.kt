package snr.keikopos.feature.shared

import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.HutangModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.PiutangModel

// Column value accessors for the hutang and piutang payment grids.
// The linked document (faktur / nota) is looked up by the payment id, and only
// when the payment has a purchase or sale reference.

private fun HutangModel.idUrut(): String? =
    this.supplier

private fun HutangModel.namaUrut(): String? =
    this.namaSupplier

/**
 * True only means beliId is set; it does not promise the map holds a matching row.
 */
private fun HutangModel.adaFaktur(): Boolean =
    this.beliId != null

/**
 * Null here means either no purchase reference or no map entry under this payment's id, so it can
 * be null even when adaFaktur() is true.
 */
private fun HutangModel.noTrxFaktur(row: Map<String, BeliHeadModel>): String? =
    this.beliId?.let { row[this.id]?.noTrx }

private fun HutangModel.sisaFakturDokumen(row: Map<String, BeliHeadModel>): Double? =
    this.beliId?.let { row[this.id]?.sisaFaktur }

private fun HutangModel.totalFaktur(row: Map<String, BeliHeadModel>): Double? =
    this.beliId?.let { row[this.id]?.total }

private fun HutangModel.jTempoFaktur(row: Map<String, BeliHeadModel>): String? =
    this.beliId?.let { row[this.id]?.jTempo }

private fun HutangModel.tanggalFaktur(row: Map<String, BeliHeadModel>): String? =
    this.beliId?.let { row[this.id]?.tanggal }

private fun HutangModel.bayarDokumen(): Double? =
    this.bayar

private fun HutangModel.kasPelunasan(): Double? =
    this.tunai

private fun HutangModel.bankPelunasan(): Double? =
    this.nonTunai

private fun HutangModel.bankDokumen(): String? =
    this.bank

private fun HutangModel.metodeHutang(): String? =
    this.metodeBayar

private fun HutangModel.noBGHutang(): String? =
    this.noBG

private fun HutangModel.keteranganHutang(): String? =
    this.keterangan

private fun HutangModel.userHutang(): String? =
    this.userId

private fun HutangModel.terhapusHutang(): Boolean =
    this.isDeleted

// Falls back to the transaction number when the id is blank.
private fun PiutangModel.idUrut(): String? =
    this.id.ifBlank { this.noTrx }

private fun PiutangModel.noTrxPiutang(): String? =
    this.noTrx

private fun PiutangModel.tanggalPiutang(): String? =
    this.tanggal

private fun PiutangModel.kodePiutang(): String? =
    this.customer

private fun PiutangModel.namaPiutang(): String? =
    this.namaCustomer

/**
 * Use this, not a null check on noTrxFaktur(), to tell whether a sale reference exists.
 */
private fun PiutangModel.adaFaktur(): Boolean =
    this.jualId != null

/**
 * Same rule as the hutang side: jualId only gates the lookup, the map key is this payment's id,
 * and a missing key yields null.
 */
private fun PiutangModel.noTrxFaktur(nota: Map<String, JualHeadModel>): String? =
    this.jualId?.let { nota[this.id]?.noTrx }

/**
 * The remaining balance comes from the sale head, not from this payment's bayar, tunai or
 * nonTunai.
 */
private fun PiutangModel.sisaFakturDokumen(nota: Map<String, JualHeadModel>): Double? =
    this.jualId?.let { nota[this.id]?.sisaFaktur }

private fun PiutangModel.totalFaktur(nota: Map<String, JualHeadModel>): Double? =
    this.jualId?.let { nota[this.id]?.total }

private fun PiutangModel.jTempoFaktur(nota: Map<String, JualHeadModel>): String? =
    this.jualId?.let { nota[this.id]?.jTempo }

private fun PiutangModel.tanggalFaktur(nota: Map<String, JualHeadModel>): String? =
    this.jualId?.let { nota[this.id]?.tanggal }

private fun PiutangModel.bayarDokumen(): Double? =
    this.bayar

private fun PiutangModel.kasPelunasan(): Double? =
    this.tunai

private fun PiutangModel.bankPelunasan(): Double? =
    this.nonTunai

private fun PiutangModel.bankDokumen(): String? =
    this.bank

private fun PiutangModel.metodePiutang(): String? =
    this.metodeBayar

private fun PiutangModel.noBGPiutang(): String? =
    this.noBG

private fun PiutangModel.keteranganPiutang(): String? =
    this.keterangan

private fun PiutangModel.userPiutang(): String? =
    this.userId

private fun PiutangModel.terhapusPiutang(): Boolean =
    this.isDeleted
