/*
 * Work unit run by AppService, in list order, on each life-timer tick.
 */
package com.zalteno.cps;

public interface AppServiceLifeTask {
	public void execute(AppService aAppService);
}
