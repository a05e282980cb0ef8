// Stands in for the app's server: its database (H2 in memory, schema and seed from schema.sql).
package stubserver;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Db {
	private static Connection conn;

	private static synchronized Connection conn() throws SQLException {
		if (conn == null) {
			conn = DriverManager.getConnection("jdbc:h2:mem:chit;DB_CLOSE_DELAY=-1", "sa", "");
			runSchema();
		}
		return conn;
	}

	private static void runSchema() throws SQLException {
		try (InputStream in = Db.class.getResourceAsStream("/stubserver/schema.sql");
				Statement st = conn.createStatement()) {
			String sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			for (String s : sql.replaceAll("(?m)^--.*$", "").split(";"))
				if (!s.trim().isEmpty())
					st.execute(s);
		} catch (java.io.IOException e) {
			throw new SQLException(e);
		}
	}

	private static PreparedStatement prepare(String sql, Object[] args, int keys) throws SQLException {
		PreparedStatement ps = conn().prepareStatement(sql, keys);
		for (int i = 0; i < args.length; i++)
			ps.setObject(i + 1, args[i]);
		return ps;
	}

	private static Object value(Object v) {
		if (v == null)
			return JSONObject.NULL;
		if (v instanceof java.sql.Date)
			return new SimpleDateFormat("yyyy-MM-dd").format(v);
		if (v instanceof java.sql.Timestamp)
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(v);
		if (v instanceof java.time.LocalDate)
			return v.toString();
		if (v instanceof Number) {
			double d = ((Number) v).doubleValue();
			if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte
					|| v instanceof BigInteger || d == Math.rint(d) && !Double.isInfinite(d))
				return ((Number) v).longValue();
			return d;
		}
		return v;
	}

	public static synchronized JSONArray query(String sql, Object... args) {
		try (PreparedStatement ps = prepare(sql, args, Statement.NO_GENERATED_KEYS);
				ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData md = rs.getMetaData();
			JSONArray rows = new JSONArray();
			while (rs.next()) {
				JSONObject row = new JSONObject();
				for (int i = 1; i <= md.getColumnCount(); i++)
					row.put(md.getColumnLabel(i).toLowerCase(), value(rs.getObject(i)));
				rows.put(row);
			}
			return rows;
		} catch (SQLException | JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public static JSONObject one(String sql, Object... args) {
		JSONArray rows = query(sql, args);
		return rows.length() == 0 ? null : rows.optJSONObject(0);
	}

	public static synchronized int update(String sql, Object... args) {
		try (PreparedStatement ps = prepare(sql, args, Statement.NO_GENERATED_KEYS)) {
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public static synchronized long insert(String sql, Object... args) {
		try (PreparedStatement ps = prepare(sql, args, Statement.RETURN_GENERATED_KEYS)) {
			ps.executeUpdate();
			ResultSet rs = ps.getGeneratedKeys();
			return rs.next() ? rs.getLong(1) : 0;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public static synchronized void reset() {
		try (Statement st = conn().createStatement()) {
			st.execute("DROP ALL OBJECTS");
			runSchema();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public static synchronized String script(String file) {
		try (PreparedStatement ps = prepare("SCRIPT TO ?", new Object[] { file }, Statement.NO_GENERATED_KEYS)) {
			ps.execute();
			return new File(file).getAbsolutePath();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
