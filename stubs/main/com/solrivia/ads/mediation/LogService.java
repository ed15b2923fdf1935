// Stand-in for the ads SDK's mediation core (com.solrivia.ads.mediation): the event log that
// loaders are handed; nothing here writes to it.
package com.solrivia.ads.mediation;

public class LogService {
}
