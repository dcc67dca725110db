/*
 * Tests AnnotationPrinter end to end: each test writes Java sources into a fresh temporary folder,
 * runs main on it, and parses the JSON file read back from the working directory, which maps each
 * table name to its link objects in source order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AnnotationPrinterTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Relative path, so it resolves against the working directory rather than the temporary
     * folder.
     */
    private final File output = new File("JPAParseOutput.json");

    @After
    public void removeOutput() {
        // Runs after every test so a later test can never read an earlier test's output.
        output.delete();
    }

    private void write(String path, String source) throws Exception {
        File file = new File(dir.getRoot(), path);
        // Creates folders such as model/deep, which Files.write would not create for nested paths.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), source.getBytes("UTF-8"));
    }

    private JSONObject run() throws Exception {
        AnnotationPrinter.main(new String[] {dir.getRoot().getPath()});
        try (FileReader reader = new FileReader(output)) {
            return (JSONObject) new JSONParser().parse(reader);
        }
    }

    private static Map<String, String> link(String table, String referenced) {
        // json-simple's JSONObject and JSONArray are a HashMap and an ArrayList, so these plain
        // values compare equal to parsed ones.
        return Map.of("table_name", table, "referenced_table_name", referenced);
    }

    @Test
    public void writesLinksOfEntitiesInNestedFoldersAndSkipsOtherFiles() throws Exception {
        write("model/User.java", "@Entity @Table(name = \"users\") public class User {\n"
                + "  @ManyToOne @JoinColumn(name = \"team_id\") private Team team;\n"
                + "  @JoinColumn(name = \"role_id\") private Role role;\n}");
        write("model/deep/Team.java", "@Table(name = \"teams\") class Team {\n"
                + "  @JoinColumn(name = \"club_id\") private Club club;\n}");
        // Same annotations under a .txt name, so the missing "ghosts" key shows only .java files
        // are read.
        write("model/Ghost.txt", "@Table(name = \"ghosts\") class Ghost {}");

        JSONObject links = run();

        assertEquals(List.of(link("users", "team_id"), link("users", "role_id")), links.get("users"));
        assertEquals(List.of(link("teams", "club_id")), links.get("teams"));
        assertFalse(links.containsKey("ghosts"));
    }

    @Test
    public void unnamedAnnotationsGiveNoLinkAndUnnamedClassesAndNestedClassesAreKept() throws Exception {
        write("Outer.java", "@Entity class Outer {\n"
                + "  @ManyToOne(mappedBy = \"outer\") @JoinColumn(name = \"a_id\") private A a;\n"
                + "  @Table(name = \"inner\") static class Inner {\n"
                + "    @Id private Long id;\n"
                + "    @JoinColumn(name = \"b_id\") private B b;\n  }\n}\n"
                + "class Plain {}\n"
                + "@Table(name = \"inner\") class Again { @JoinColumn(name = \"c_id\") private C c; }");

        JSONObject links = run();

        // Outer has @Entity but no @Table, so its link lands under the empty key, while Inner's
        // b_id goes under Inner's own table.
        assertEquals(List.of(link("", "a_id")), links.get(""));
        // Again reuses the table name "inner", so its c_id is appended after Inner's b_id in one
        // list.
        assertEquals(List.of(link("inner", "b_id"), link("inner", "c_id")), links.get("inner"));
    }
}
