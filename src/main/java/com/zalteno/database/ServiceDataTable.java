/*
 * Only passes the context to AppDatabase and adds no table operations.
 */
package com.zalteno.database;

import android.content.Context;

public class ServiceDataTable extends AppDatabase {

  public ServiceDataTable(Context aContext) {
    super(aContext);
  }
}
