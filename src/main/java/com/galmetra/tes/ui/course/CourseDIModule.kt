/*
 * Wires the course feature into Kodein: Retrofit yields the API service, which feeds a singleton
 * repository, which in turn backs a view model scoped to each activity.
 */
package com.galmetra.tes.ui.course

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galmetra.tes.api.CourseApiService
import org.kodein.di.*
import org.kodein.di.android.x.AndroidLifecycleScope
import retrofit2.Retrofit

private const val COURSE_DI_MODULE_TAG = "course_di_module_tag"

/**
 * With silent override disallowed, rebinding any of these types elsewhere needs an explicit
 * override.
 */
val courseDIModule = DI.Module(
    name = COURSE_DI_MODULE_TAG,
    allowSilentOverride = false
) {
    bind<CourseApiService>() with singleton {
        // Needs a Retrofit binding from another module.
        instance<Retrofit>().create(CourseApiService::class.java)
    }
    bind<CourseRepository>() with singleton {
        CourseRepository(instance())
    }
    // One instance per activity lifecycle.
    bind<CourseViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        // The view model is obtained from the activity's store, built with the bound repository
        ViewModelProvider(context, object : ViewModelProvider.Factory {
            // The factory builds CourseViewModel whatever class is requested, hence the cast.
            @Suppress("UNCHECKED_CAST")
            override fun <U : ViewModel> create(modelClass: Class<U>): U {
                return (CourseViewModel(instance()) as U)
            }
        }).get(CourseViewModel::class.java)
    }
}
