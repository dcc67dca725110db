/*
 * Walks a project directory, parses each file accepted by a filter on paths ending in ".java", and
 * reads JPA-style "name" attributes from annotations. For each class, the class annotation's name
 * becomes its table name, and each named field annotation becomes a link to a referenced table.
 * Links collect in one shared static JSON object keyed by table name, which main writes to a file
 * and prints after exploring.
 */
import com.github.javaparser.JavaParser;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.visitor.VoidVisitorAdapter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AnnotationPrinter {
    /**
     * Maps each table name to a JSONArray of link objects; the visitor fills it and main
     * serialises it, so collectClasses must run first.
     */
    private static JSONObject links = new JSONObject();

    public static void collectClasses (File projectDir) {
        DirExplorer explorer = new DirExplorer((level, path, file) -> path.endsWith(".java"), (level, path, file) -> {
            try {
                // A parse failure is rethrown unchecked, which stops the whole exploration.
                new AnnotationVisitor().visit(JavaParser.parse(file), null);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        explorer.explore(projectDir);
    }

    public static void main(String[] args) throws Exception {
        File projectDir = new File(args[0]);
        collectClasses(projectDir);
        // The file is written relative to the working directory and closed by try-with-resources.
        try(FileWriter file = new FileWriter("JPAParseOutput.json")){
            file.write(links.toJSONString());
            System.out.println(links);
        }
    }
    private static class AnnotationVisitor extends VoidVisitorAdapter {

        private String getValueFromField(String field) {
            // The lazy group takes the first quoted text, so name = "orders" gives orders, and
            // input without quotes gives "".
            Pattern pattern = Pattern.compile("\"(.*?)\"");

            Matcher matcher = pattern.matcher(field);
            return matcher.find() ? matcher.group(1) : "";
        }

        // Returns the value of the annotation's name attribute, or "" if it has none
        private String getNameFromAnnotation(AnnotationExpr annot) {
            String annotString = annot.toString();
            // This relies on the printed form spacing exactly as name = "…", so @Table(name =
            // "orders") yields the group name = "orders".
            Pattern nameFieldPattern = Pattern.compile("(name = \"(.*?)\")");

            Matcher fieldMatcher = nameFieldPattern.matcher(annotString);
            if (fieldMatcher.find()) {
                String nameField = fieldMatcher.group(1);
                return getValueFromField(nameField);
            }
            return "";
        }

        @Override
        public void visit(ClassOrInterfaceDeclaration n, Object arg) {
            String tableName = "";
            JSONArray tableLinks = new JSONArray();
            // If several class annotations carry a name, the last one wins.
            for (AnnotationExpr ann : n.getAnnotations()) {
                String name = getNameFromAnnotation(ann);
                if (name.length() > 0) {
                    tableName = name;
                }
            }
            // A field annotated @X(name = "users") in a class named "orders" adds
            // {"referenced_table_name":"users","table_name":"orders"}.
            for (FieldDeclaration field : n.getFields()) {
                for (AnnotationExpr fieldAnnot : field.getAnnotations()) {
                    String referencedTable = getNameFromAnnotation(fieldAnnot);
                    if (referencedTable.length() > 0) {
                        JSONObject link = new JSONObject();
                        link.put("referenced_table_name", referencedTable);
                        link.put("table_name", tableName);
                        tableLinks.add(link);
                    }
                }
            }
            // A class without a named annotation is stored under "", and a later class with the
            // same name adds its links to the earlier entry.
            ((JSONArray) links.computeIfAbsent(tableName, key -> new JSONArray())).addAll(tableLinks);
            // Continuing the traversal reaches nested classes, and each nested class records its
            // own entry.
            super.visit(n, arg);
        }

        @Override
        public void visit(MethodDeclaration n, Object arg) {
            super.visit(n, arg);
        }
    }

}
