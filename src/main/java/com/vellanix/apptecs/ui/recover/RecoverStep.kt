/*
 * Lists the four recovery stages; new RecoverUiState values start at RequestUser.
 */
package com.vellanix.apptecs.ui.recover

enum class RecoverStep { RequestUser, EnterCode, SetPassword, Done }
