/*
 * STAND-IN for the Vensim simulator interface. The real class talks to Vensim's native DLL, and
 * the simulator is a whole program that cannot be had here. This small replacement reads a
 * plain-text model in Vensim's equation form and simulates it with Euler integration, answering
 * only the calls that VensimApp2 makes.
 *
 * Model file: equations separated by '|', each "name = expression", optionally followed by
 * "~ units ~ comment". Names may hold spaces. A level is "name = INTEG(rate, initial)", a
 * constant a plain number. INITIAL TIME, FINAL TIME, TIME STEP and SAVEPER (default TIME STEP)
 * set the run; expressions may use Time and the functions of exp4j.
 */
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public class Vensim {

    private static final Pattern ID = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    private final Map<String, String> equations = new LinkedHashMap<>();   //name -> expression, spaces in names made underscores
    private final Map<String, Double> constants = new LinkedHashMap<>();
    private final Map<String, Double> setValues = new HashMap<>();         //SETVAL values for the next run
    private final Map<String, String> names = new HashMap<>();             //id -> name
    private final Map<String, Map<String, float[]>> runs = new HashMap<>();  //run file -> variable (and Time) -> saved values
    private final Map<String, Expression> compiled = new HashMap<>();     //expression -> its parsed form
    private String runName = "Current";
    private boolean loaded;

    /** Returns 1 on success, 0 on failure. */
    public int command(String cmd) {
        try {
            if (cmd.startsWith("SPECIAL>LOADMODEL|")) return load(cmd.substring(18));
            if (cmd.startsWith("SIMULATE>RUNNAME|")) {
                runName = cmd.substring(17).trim();
                return 1;
            }
            if (cmd.startsWith("SIMULATE>SETVAL|")) {
                String[] nv = cmd.substring(16).split("=");
                String id = toId(nv[0].trim());
                if (!constants.containsKey(id)) return 0;
                setValues.put(id, Double.parseDouble(nv[1].trim()));
                return 1;
            }
            if (cmd.equals("MENU>RUN|O")) return loaded ? run() : 0;
        } catch (RuntimeException e) {
            System.out.println("Vensim stand-in: " + e);
        }
        return 0;
    }

    /** Number of saved points of var in run; fills up to maxn values and times when maxn is above 0. */
    public int get_data(String run, String var, String timeName, float[] values, float[] times, int maxn) {
        Map<String, float[]> data = runs.get(run);
        if (data == null || !data.containsKey(toId(var))) return 0;
        float[] v = data.get(toId(var));
        if (maxn == 0) return v.length;
        int n = Math.min(v.length, maxn);
        System.arraycopy(v, 0, values, 0, n);
        System.arraycopy(data.get("Time"), 0, times, 0, n);
        return n;
    }

    /** Type 0: every variable; type 5: the constants. */
    public String[] get_varnames(String filter, int type) {
        List<String> out = new ArrayList<>();
        for (String id : (type == 5 ? constants.keySet() : equations.keySet())) out.add(names.get(id));
        return out.toArray(new String[0]);
    }

    /** Attribute 4: the causes, the model's variables named in var's equation. */
    public String[] get_varattrib(String var, int attribute) {
        String expr = equations.get(toId(var));
        LinkedHashSet<String> causes = new LinkedHashSet<>();
        if (expr != null) {
            Matcher m = ID.matcher(expr);
            while (m.find()) if (equations.containsKey(m.group())) causes.add(names.get(m.group()));
        }
        return causes.toArray(new String[0]);
    }

    public int check_status() {
        return 0;
    }

    private static String toId(String name) {
        return name.trim().replaceAll("\\s+", "_");
    }

    private int load(String path) {
        loaded = false;
        equations.clear();
        constants.clear();
        setValues.clear();
        names.clear();
        compiled.clear();
        String text;
        try {
            text = new String(Files.readAllBytes(Paths.get(path)));
        } catch (Exception e) {
            return 0;
        }
        List<String[]> eqs = new ArrayList<>();                 //in the file's order
        for (String part : text.split("\\|")) {
            String eq = part.split("~")[0].trim();
            if (eq.isEmpty()) continue;
            int at = eq.indexOf('=');
            if (at < 1) return 0;
            eqs.add(new String[] {eq.substring(0, at).trim(), eq.substring(at + 1).trim()});
        }
        // Longer names first, so that a name inside another is not replaced on its own.
        List<String[]> longestFirst = new ArrayList<>(eqs);
        longestFirst.sort((a, b) -> b[0].length() - a[0].length());
        for (String[] eq : eqs) {
            for (String[] other : longestFirst)
                eq[1] = eq[1].replaceAll("(?<![A-Za-z0-9_])" + Pattern.quote(other[0]) + "(?![A-Za-z0-9_])",
                        toId(other[0]));
            String id = toId(eq[0]);
            names.put(id, eq[0]);
            equations.put(id, eq[1]);
            try {
                constants.put(id, Double.parseDouble(eq[1]));
            } catch (NumberFormatException notConstant) {
                // a level or an auxiliary
            }
        }
        for (String need : new String[] {"INITIAL_TIME", "FINAL_TIME", "TIME_STEP"})
            if (!equations.containsKey(need)) return 0;
        try {
            simulate(new HashMap<>());                      //a model that cannot be run fails to load
        } catch (RuntimeException e) {
            return 0;
        }
        loaded = true;
        return 1;
    }

    private int run() {
        Map<String, Double> set = new HashMap<>(setValues);
        setValues.clear();
        runs.put(runName + ".vdf", simulate(set));
        return 1;
    }

    /** Parses expr once; its variables are the names in it that env holds. */
    private double eval(String expr, Map<String, Double> env) {
        Expression e = compiled.computeIfAbsent(expr, x -> {
            Matcher m = ID.matcher(x);
            LinkedHashSet<String> vars = new LinkedHashSet<>();
            while (m.find()) if (env.containsKey(m.group())) vars.add(m.group());
            return new ExpressionBuilder(x).variables(vars).build();
        });
        for (String v : e.getVariableNames()) if (env.containsKey(v)) e.setVariable(v, env.get(v));
        return e.evaluate();
    }

    /**
     * Euler integration from INITIAL TIME to FINAL TIME. Returns the values saved every SAVEPER,
     * with the save times under "Time".
     */
    private Map<String, float[]> simulate(Map<String, Double> set) {
        Map<String, Double> env = new HashMap<>(constants);
        env.putAll(set);
        double t0 = eval(equations.get("INITIAL_TIME"), env);
        double t1 = eval(equations.get("FINAL_TIME"), env);
        double dt = eval(equations.get("TIME_STEP"), env);
        double saveper = equations.containsKey("SAVEPER") ? eval(equations.get("SAVEPER"), env) : dt;
        env.put("Time", t0);

        Map<String, String> rates = new LinkedHashMap<>();
        List<String> auxes = new ArrayList<>();
        for (Map.Entry<String, String> eq : equations.entrySet()) {
            String expr = eq.getValue();
            if (constants.containsKey(eq.getKey())) continue;
            if (expr.startsWith("INTEG(") && expr.endsWith(")")) {
                String args = expr.substring(6, expr.length() - 1);
                int depth = 0, comma = -1;
                for (int i = 0; i < args.length() && comma < 0; i++) {
                    char ch = args.charAt(i);
                    if (ch == '(') depth++;
                    if (ch == ')') depth--;
                    if (ch == ',' && depth == 0) comma = i;
                }
                rates.put(eq.getKey(), args.substring(0, comma));
                env.put(eq.getKey(), eval(args.substring(comma + 1), env));
            } else {
                auxes.add(eq.getKey());
            }
        }
        // Auxiliaries in an order where each one's inputs come first.
        List<String> order = new ArrayList<>();
        while (order.size() < auxes.size()) {
            int before = order.size();
            for (String a : auxes) {
                if (order.contains(a)) continue;
                Matcher m = ID.matcher(equations.get(a));
                boolean ready = true;
                while (m.find()) if (auxes.contains(m.group()) && !order.contains(m.group())) ready = false;
                if (ready) order.add(a);
            }
            if (order.size() == before) throw new IllegalStateException("circular equations");
        }

        int steps = (int) Math.round((t1 - t0) / dt);
        int every = Math.max(1, (int) Math.round(saveper / dt));
        int saved = steps / every + 1;
        Map<String, float[]> data = new HashMap<>();
        float[] times = new float[saved];
        data.put("Time", times);
        for (String id : equations.keySet())
            data.put(id, new float[constants.containsKey(id) ? 1 : saved]);
        for (String id : constants.keySet()) data.get(id)[0] = env.get(id).floatValue();

        for (int s = 0; s <= steps; s++) {
            env.put("Time", t0 + s * dt);
            for (String a : order) env.put(a, eval(equations.get(a), env));
            if (s % every == 0) {
                times[s / every] = (float) (t0 + s * dt);
                for (String id : equations.keySet())
                    if (!constants.containsKey(id)) data.get(id)[s / every] = env.get(id).floatValue();
            }
            Map<String, Double> next = new HashMap<>();
            for (Map.Entry<String, String> r : rates.entrySet())
                next.put(r.getKey(), env.get(r.getKey()) + dt * eval(r.getValue(), env));
            env.putAll(next);
        }
        return data;
    }
}
