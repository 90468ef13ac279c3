package reporting;

import java.util.LinkedHashMap;

/**
 * Stand-in for the HMS analytics SDK's event reporter (used by analytics/ReportDispatcher.java,
 * SdkHolder.java): the sink that events are handed to.
 */
public interface Reporter {
    void report(int type, String event, LinkedHashMap data);

    void setLevel(int level);
}
