/*
 * Wires the password feature into Kodein: one API service and its repository shared by all
 * callers, plus a view model per activity.
 */
package com.galmetra.tes.ui.password

import androidx.appcompat.app.AppCompatActivity
import com.ralnenor.lib.base.mvvm.viewmodel.KotlinViewModelProvider
import com.galmetra.tes.api.PasswordApiService
import org.kodein.di.*
import org.kodein.di.android.x.AndroidLifecycleScope
import retrofit2.Retrofit

private const val PASSWORD_DI_MODULE_TAG = "password_di_module_tag"

val passwordDIModule = DI.Module(PASSWORD_DI_MODULE_TAG) {
    bind<PasswordApiService>() with singleton { instance<Retrofit>().create(PasswordApiService::class.java) }
    bind<PasswordRepository>() with singleton { PasswordRepository(instance()) }
    // Held for the AppCompatActivity's lifecycle and built through KotlinViewModelProvider with
    // that activity as context, so each activity reuses one ModifyPasswordViewModel.
    bind<ModifyPasswordViewModel>() with scoped<AppCompatActivity>(
        AndroidLifecycleScope
    ).singleton { KotlinViewModelProvider.of(context) { ModifyPasswordViewModel(instance()) } }
}
