/*
 * Application entry class; all behavior comes from FendatroApplication unchanged.
 */
package com.fendatro.wanzih5yyb;

import com.fendatro.FendatroApplication;

public class GameApplication extends FendatroApplication {
}
