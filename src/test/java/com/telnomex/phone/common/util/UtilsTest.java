/*
 * Unit tests for the shared helpers: DES round trips, worker-based ids, building trees from flat
 * lists, paged processing, id list parsing, distances on the globe, big-endian decoding and the
 * null and zero helpers of CommonObj. Each test builds its own inputs and shares no state with the
 * others.
 */
package com.telnomex.phone.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

class UtilsTest {

    @Test
    void desDecryptsWhatItEncrypted() throws Exception {
        DesUtil des = new DesUtil();
        // The text is encrypted with one instance and decrypted with a new one, so the key cannot
        // depend on the instance. The Chinese text checks that non-ASCII survives the round trip.
        String secret = des.encrypt("password 密码");
        assertNotEquals("password 密码", secret);
        assertEquals("password 密码", new DesUtil().decrypt(secret));
    }

    @Test
    void objectIdsCarryWorkerAndTime() {
        ObjectIdWorker worker = new ObjectIdWorker(7);
        long time = 1765000000123L;
        long first = worker.nextId(time);
        long second = worker.nextId(time);
        // Two ids made from the same timestamp must still differ.
        assertNotEquals(first, second);
        assertEquals(7, ObjectIdWorker.getWorkerId(first));
        assertEquals(time, ObjectIdWorker.GetTime(second));
        // Worker ids must lie in 0..1023; both 1024 and -1 are rejected.
        assertThrows(IllegalArgumentException.class, () -> new ObjectIdWorker(1024));
        assertThrows(IllegalArgumentException.class, () -> new ObjectIdWorker(-1));
    }

    /** A tree node: id, parent id and children. */
    static class Node {
        final int id;
        final int parentId;
        final List<Object> children = new ArrayList<>();
        Object parent;

        Node(int id, int parentId) {
            this.id = id;
            this.parentId = parentId;
        }
    }

    @Test
    void treePutsChildrenUnderParentsAndDetachedNodesOnRequest() {
        Node root = new Node(1, 0);
        Node child = new Node(2, 1);
        Node grandChild = new Node(3, 2);
        Node detached = new Node(4, 99);
        // A node is a root when its parent id is 0; children are appended to the node's own list,
        // and setParent stores the link.
        TreeUtil.TreeNodeFunc<Integer, Node> func = new TreeUtil.TreeNodeFunc<Integer, Node>() {
            public boolean isRoot(Integer pId) {
                return pId == 0;
            }

            public Integer getParentId(Node t) {
                return t.parentId;
            }

            public Integer getId(Node t) {
                return t.id;
            }

            public Collection<Object> getChildren(Node t) {
                return t.children;
            }

            public void setParent(Node t, Object p) {
                t.parent = p;
            }
        };
        // The input lists children before their parents, so linking must not depend on order. The
        // result holds only roots, and the node whose parent 99 is missing is dropped.
        assertEquals(List.of(root), TreeUtil.setupTree(List.of(grandChild, child, root, detached), func));
        assertEquals(List.of(child), root.children);
        assertEquals(List.of(grandChild), child.children);
        assertEquals(child, grandChild.parent);
        // Passing true keeps nodes with no parent in the list among the returned top-level nodes.
        assertTrue(TreeUtil.setupTree(List.of(new Node(1, 0), detached), func, true).contains(detached));
    }

    @Test
    void pagesAreFetchedByIndexUntilTheCountIsCovered() {
        List<Long> pages = new ArrayList<>();
        // With 25 items and a page size of 10, page indexes 0, 1 and 2 are fetched; each page
        // holds index × size, giving 0, 10 and 20.
        new PageProcessor<Long>().processByPages(() -> 25, (index, size) -> List.of(index * size),
                page -> pages.addAll(page), 10);
        assertEquals(List.of(0L, 10L, 20L), pages);
        // A count of exactly 20 takes two pages with no empty third, adding 2 entries for 5 in
        // all.
        new PageProcessor<Long>().processByPages(() -> 20, (index, size) -> List.of(index), pages::addAll, 10);
        assertEquals(5, pages.size());
        // A count of 0 fetches nothing.
        new PageProcessor<Long>().processByPages(() -> 0, (index, size) -> List.of(index), pages::addAll, 10);
        assertEquals(5, pages.size());
    }

    @Test
    void idsAreParsedSkippingBlanks() {
        assertEquals(List.of(1L, 2L, 30L), IdsUtil.parseIdStr("1,,2, ,30"));
        assertTrue(IdsUtil.parseIdStr(" ").isEmpty());
        // Entries are not trimmed: a blank-only entry is skipped, but " 3" fails to parse.
        assertThrows(NumberFormatException.class, () -> IdsUtil.parseIdStr("1, 3"));
    }

    @Test
    void oneDegreeOfLatitudeIsAbout111Km() {
        // Arguments run longitude, latitude, longitude, latitude; here only the latitude changes,
        // by one degree, which must give 111125 m within 1 m.
        assertEquals(111125, LocationUtils.distance(116, 39, 116, 40), 1);
        // The rectangle's area equals its north–south side times its east–west side measured along
        // latitude 39.
        assertEquals(LocationUtils.distance(116, 39, 116, 40) * LocationUtils.distance(116, 39, 117, 39),
                LocationUtils.rectArea(116, 39, 117, 40), 1);
    }

    @Test
    void bigEndianNumbersStringsHexAndAddresses() {
        byte[] data = {0, 0, 1, 2, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
        // The first 4 bytes, 00 00 01 02, give 258.
        assertEquals(258, BigEndianUtil.bytesToInt(data, 4));
        // Offset 2 and length 2 read 01 02.
        assertEquals(0x102, BigEndianUtil.bytesToInt(data, 2, 2));
        // Four 0xff bytes read as 4294967295, not -1.
        assertEquals(4294967295L, BigEndianUtil.bytesToUnsignedInt(new byte[] {-1, -1, -1, -1}, 8));
        assertEquals(0x00000102ffffffffL, BigEndianUtil.bytesToLong(data, 8));
        assertEquals(0x102, BigEndianUtil.readInt(Unpooled.wrappedBuffer(data)));
        // Offset 4 and length 1 read the single byte 0xff as 255, not as a negative value.
        assertEquals(0xff, BigEndianUtil.bytesToLong(data, 4, 1));

        byte[] text = "ab\0cd".getBytes(StandardCharsets.UTF_8);
        // Reading stops at the NUL byte, giving "ab".
        assertEquals("ab", BigEndianUtil.bytesToString(text, 0, 5));
        // A length past the end of the array is cut short at its end.
        assertEquals("cd", BigEndianUtil.bytesToString(text, 3, 9));
        // An offset at the end of the array gives null.
        assertEquals(null, BigEndianUtil.bytesToString(text, 5, 1));

        // Hex digits are read without regard to case.
        assertEquals(0x0a1bL, BigEndianUtil.hexStringToLong("0a1B"));
        // The 8 hex characters after offset 2 give the bytes 7F 00 00 01.
        assertEquals("127.0.0.1", BigEndianUtil.hexStringBytesToIPV4AddressStr(
                "xx7F000001".getBytes(StandardCharsets.UTF_8), 2, 8));
        // Fewer than 8 hex characters give an empty string.
        assertEquals("", BigEndianUtil.hexStringBytesToIPV4AddressStr("7F00".getBytes(StandardCharsets.UTF_8), 0, 4));
    }

    @Test
    void commonValuesAndEqualsIgnoreZero() {
        assertEquals("", CommonObj.getValidString(null));
        assertEquals(0L, CommonObj.getValidLong(null));
        // "0" counts as empty, just like a missing value.
        assertFalse(CommonObj.isStringNotEmptyAndZero("0"));
        assertTrue(CommonObj.isLongNotEmptyAndZero(5L));
        assertFalse(CommonObj.isIntegerNotEmptyAndZero(0));

        assertTrue(CommonObj.equalsIgnoreZero(null, null));
        assertTrue(CommonObj.equalsIgnoreZero("", ""));
        // Null and numeric zero are treated as equal, but an empty string and "0" are not.
        assertFalse(CommonObj.equalsIgnoreZero("", "0"));
        assertTrue(CommonObj.equalsIgnoreZero("a", "a"));
        assertFalse(CommonObj.equalsIgnoreZero(1L, 2L));
        assertTrue(CommonObj.equalsIgnoreZero((short) 3, (short) 3));
        // Values of different boxed types are never equal, even when the numbers match.
        assertFalse(CommonObj.equalsIgnoreZero(1, 1L));
        // Null equals zero of type Long, Integer or Short, on either side.
        assertTrue(CommonObj.equalsIgnoreZero(0L, null));
        assertTrue(CommonObj.equalsIgnoreZero(null, 0));
        assertTrue(CommonObj.equalsIgnoreZero(null, (short) 0));
        // Null does not equal a non-zero number.
        assertFalse(CommonObj.equalsIgnoreZero(5L, null));
        assertFalse(CommonObj.equalsIgnoreZero(null, 7));
    }
}
