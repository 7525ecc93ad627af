package app.server.monitor;

import app.server.core.PluginBase;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.bstats.charts.DrilldownPie;
import org.bstats.charts.SingleLineChart;

public class MetricsReporter extends PluginBase {

    /**
     * Sends all chart values.
     */
    public static void reportAll() {
        reportChartValues();
        reportServerActions();
    }

    /**
     * Executes the reporting for the serverActions map.
     */
    public static void reportChartValues() {
        for(Map.Entry<String, Integer> entry : serverActions.entrySet()){
            String ChartID = entry.getKey();
            // Reads the count again on every call, so actions after registration are reported too.
            metrics.addCustomChart(new SingleLineChart(ChartID, new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return serverActions.get(ChartID);
                }
            }));
        }

    }

    /**
     * Executes the grouped reporting for the serverActions map.
     */
    public static void reportServerActions() {
        // Like the charts above, this lambda reads serverActions again on every call.
        metrics.addCustomChart(new DrilldownPie("server_actions", () -> {
            //A map that contains the values from serverActions
            Map<String, Map<String, Integer>> mapChart = new HashMap<>();

            for(Map.Entry<String, Integer> entry : serverActions.entrySet()){

                //Extracts the parameter for "map" and "value" from the field name.
                String Action = entry.getKey().split("_")[1];
                String Parameter = Character.toUpperCase(Action.charAt(0)) + Action.substring(1);

                //Builds the entry label for this action.
                Map<String, Integer> Value = new HashMap<>();
                Value.put("All " + Action + " Server", entry.getValue());
                mapChart.put(Parameter, Value);
            }
            //Returns the value map.
            return mapChart;
        }));
    }
}
