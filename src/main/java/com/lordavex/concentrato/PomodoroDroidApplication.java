/*
 * Starts ACRA crash reporting when the application object is created; the annotation below sets
 * how reports are sent: as JSON, by HTTP PUT with basic authentication.
 */
package com.lordavex.concentrato;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

/**
 * ACRA reads this annotation from the class when ACRA.init is called in onCreate.
 */
@ReportsCrashes(
	formKey = "",
    formUri = "https://reports.example/acra-concentrato/_design/acra-storage/_update/report",
    formUriBasicAuthLogin="ACRA_LOGIN",
    formUriBasicAuthPassword="ACRA_PASSWORD",
    httpMethod = HttpSender.Method.PUT,    
    reportType = HttpSender.Type.JSON
)
public class PomodoroDroidApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // The following line triggers the initialization of ACRA
        ACRA.init(this);
    }
}
