import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.PriorityQueue;
import java.util.TreeMap;

/**
 * Builds the game's text tables (tools only, not part of the jar).
 * Run from the repository root: java tools/TextEncoder.java
 *
 * Sources: tools/text/*.txt, one entry a line, "id TAB text"; blank lines and lines starting with
 * '#' are skipped. venue.txt is table 1, every other file goes into table 0. A missing id is an
 * empty text in table 0 and " " ("none") in table 1.
 *
 * Outputs, in src/main/resources (the format FontLoader reads, all bit fields MSB first):
 * - lang_en.dat: 10 bits symbolBits, then a Huffman tree shared by both tables, in preorder.
 *   A node is a flag bit and a symbolBits field: flag 0 = inner node, field = number of nodes
 *   in its left subtree (path bit 0 enters the left child that follows, 1 skips it); flag 1 =
 *   leaf, field = char code, 0 ends an entry.
 * - text_en.dat (table 0), venue_en.dat (table 1): 16 bits count, 16 bits advanceBits, 16 bits
 *   widthBits, per entry widthBits length in chars then advanceBits length in bits, then the
 *   entries' codes back to back.
 */
public class TextEncoder {

    /** A tree node: a leaf when left is null. */
    static final class Node {
        final int symbol;
        final long weight;
        final int order;
        final Node left, right;

        Node(int symbol, long weight, int order, Node left, Node right) {
            this.symbol = symbol;
            this.weight = weight;
            this.order = order;
            this.left = left;
            this.right = right;
        }

        int size() {
            return left == null ? 1 : 1 + left.size() + right.size();
        }
    }

    /** Collects bits most significant first. */
    static final class BitWriter {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current, used;

        void write(int value, int bits) {
            for (int i = bits - 1; i >= 0; i--) {
                current = current << 1 | (value >> i & 1);
                if (++used == 8) {
                    out.write(current);
                    current = used = 0;
                }
            }
        }

        byte[] toBytes() {
            if (used > 0) {
                write(0, 8 - used);
            }
            return out.toByteArray();
        }
    }

    /** Bits needed to hold value (at least 1). */
    static int bitsFor(long value) {
        int bits = 1;
        while (value >> bits != 0) {
            bits++;
        }
        return bits;
    }

    public static void main(String[] args) throws IOException {
        File dir = new File("tools/text");
        File[] files = dir.listFiles((d, n) -> n.endsWith(".txt"));
        if (files == null || files.length == 0) {
            throw new IOException("no sources in " + dir);
        }
        Arrays.sort(files);
        List<TreeMap<Integer, String>> maps = new ArrayList<>();
        maps.add(new TreeMap<>());
        maps.add(new TreeMap<>());
        for (File f : files) {
            TreeMap<Integer, String> map = maps.get(f.getName().equals("venue.txt") ? 1 : 0);
            List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
            for (int n = 0; n < lines.size(); n++) {
                String line = lines.get(n);
                if (line.endsWith("\r")) {
                    line = line.substring(0, line.length() - 1);
                }
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                int tab = line.indexOf('\t');
                if (tab < 0) {
                    throw new IOException(f + ":" + (n + 1) + ": no TAB after the id");
                }
                int id = Integer.parseInt(line.substring(0, tab).trim());
                if (id < 0 || map.put(id, line.substring(tab + 1)) != null) {
                    throw new IOException(f + ":" + (n + 1) + ": bad or duplicate id " + id);
                }
            }
        }
        String[][] tables = new String[2][];
        for (int t = 0; t < 2; t++) {
            TreeMap<Integer, String> map = maps.get(t);
            int count = map.isEmpty() ? 0 : map.lastKey() + 1;
            if (count > 0xffff) {
                throw new IOException("too many entries in table " + t);
            }
            tables[t] = new String[count];
            for (int i = 0; i < count; i++) {
                String text = map.get(i);
                tables[t][i] = text != null ? text : (t == 0 ? "" : " ");
            }
        }

        // Symbol counts over both tables, symbol 0 once per entry (and at least once).
        TreeMap<Integer, Long> freq = new TreeMap<>();
        freq.put(0, 1L);
        for (String[] table : tables) {
            for (String text : table) {
                freq.merge(0, 1L, Long::sum);
                for (int i = 0; i < text.length(); i++) {
                    freq.merge((int) text.charAt(i), 1L, Long::sum);
                }
            }
        }
        // Huffman tree; ties broken by creation order so the output is reproducible.
        PriorityQueue<Node> queue = new PriorityQueue<>((a, b) -> a.weight != b.weight
                ? Long.compare(a.weight, b.weight) : Integer.compare(a.order, b.order));
        int order = 0;
        for (int symbol : freq.keySet()) {
            queue.add(new Node(symbol, freq.get(symbol), order++, null, null));
        }
        while (queue.size() > 1) {
            Node a = queue.poll(), b = queue.poll();
            queue.add(new Node(-1, a.weight + b.weight, order++, a, b));
        }
        Node root = queue.poll();

        // Field width: wide enough for every char code and every left-subtree size.
        int maxField = freq.lastKey();
        String[] codes = new String[0x10000];
        List<Node> preorder = new ArrayList<>();
        collect(root, "", codes, preorder);
        for (Node node : preorder) {
            if (node.left != null) {
                maxField = Math.max(maxField, node.left.size());
            }
        }
        int symbolBits = bitsFor(maxField);
        BitWriter tree = new BitWriter();
        tree.write(symbolBits, 10);
        for (Node node : preorder) {
            tree.write(node.left == null ? 1 : 0, 1);
            tree.write(node.left == null ? node.symbol : node.left.size(), symbolBits);
        }
        write("lang_en.dat", tree.toBytes());
        write("text_en.dat", encodeTable(tables[0], codes));
        write("venue_en.dat", encodeTable(tables[1], codes));
        System.out.println("symbolBits " + symbolBits + ", " + freq.size() + " symbols, "
                + tables[0].length + " + " + tables[1].length + " entries");
    }

    /** Lists the nodes in preorder and notes each leaf's path (0 left, 1 right). */
    static void collect(Node node, String path, String[] codes, List<Node> preorder) {
        preorder.add(node);
        if (node.left == null) {
            codes[node.symbol] = path;
        } else {
            collect(node.left, path + "0", codes, preorder);
            collect(node.right, path + "1", codes, preorder);
        }
    }

    /** One entry file: header, (width, advance) per entry, then the entries' codes. */
    static byte[] encodeTable(String[] table, String[] codes) {
        String[] bits = new String[table.length];
        int maxWidth = 0, maxAdvance = 0;
        for (int i = 0; i < table.length; i++) {
            StringBuilder sb = new StringBuilder();
            for (int c = 0; c < table[i].length(); c++) {
                sb.append(codes[table[i].charAt(c)]);
            }
            bits[i] = sb.append(codes[0]).toString();
            maxWidth = Math.max(maxWidth, table[i].length());
            maxAdvance = Math.max(maxAdvance, bits[i].length());
        }
        int widthBits = bitsFor(maxWidth), advanceBits = bitsFor(maxAdvance);
        if (widthBits > 15 || advanceBits > 31) {
            throw new IllegalStateException("entry too long");
        }
        BitWriter out = new BitWriter();
        out.write(table.length, 16);
        out.write(advanceBits, 16);
        out.write(widthBits, 16);
        for (int i = 0; i < table.length; i++) {
            out.write(table[i].length(), widthBits);
            out.write(bits[i].length(), advanceBits);
        }
        for (String code : bits) {
            for (int c = 0; c < code.length(); c++) {
                out.write(code.charAt(c) - '0', 1);
            }
        }
        return out.toBytes();
    }

    static void write(String name, byte[] data) throws IOException {
        File file = new File("src/main/resources", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        System.out.println(file + ": " + data.length + " bytes");
    }
}
