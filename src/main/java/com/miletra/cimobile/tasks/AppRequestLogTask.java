/*
 * A lifecycle task whose execute method does nothing.
 */
package com.miletra.cimobile.tasks;

import com.zalteno.cps.AppService;
import com.zalteno.cps.AppServiceLifeTask;

public class AppRequestLogTask implements AppServiceLifeTask {
    @Override
    public void execute(final AppService aService) {
    }
}
