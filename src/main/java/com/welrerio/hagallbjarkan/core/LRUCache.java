/*
 * Keeps up to capacity key-value pairs in a least-recently-used cache. A HashMap finds each node,
 * and a circular doubly linked list hung from a sentinel headNode orders them: headNode.next is
 * the newest entry and headNode.prev the oldest. cache and fetch move a node to the front. When a
 * new key arrives and the cache is full, the tail entry is evicted and passed to a callback. For
 * example, with capacity 2, caching a and b, fetching a, then caching c evicts b. Every public
 * method except size synchronizes on the cache.
 */
package com.welrerio.hagallbjarkan.core;

import android.util.Log;

import com.welrerio.hagallbjarkan.utils.BiConsumer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LRUCache<K, V> {
    private static final String TAG = LRUCache.class.getName();

    /**
     * The node holds its key so an evicted tail can also be removed from index.
     */
    public static class Node<K, V> {
        K key;
        V value;
        Node<K, V> prev;
        Node<K, V> next;

        public Node() {
        }

        public Node(K key, V value) {
            this.key = key;
            this.value = value;
        }
    }

    private final int capacity;

    private final Map<K, Node<K, V>> index = new HashMap<>();
    /**
     * Sentinel holding no data, created lazily by the first addFirst.
     */
    private Node<K, V> headNode;

    public LRUCache(int capacity) {
        this.capacity = capacity;
    }

    /**
     * 添加节点在头之后，如果头为空，新建头
     */
    private void addFirst(Node<K, V> node) {
        // The first insert forms a two-node ring in which the sentinel and the node point at each
        // other both ways.
        if (headNode == null) {
            headNode = new Node<>();
            node.prev = headNode;
            node.next = headNode;
            headNode.next = node;
            headNode.prev = node;
        } else {
            Node<K, V> next = headNode.next;
            headNode.next = node;
            node.prev = headNode;
            node.next = next;
            next.prev = node;
        }
    }

    /**
     * 删除节点
     */
    private void remove(Node<K, V> node) {
        // The node must currently be linked; its pointers are cleared once it is unlinked.
        Node<K, V> prev = node.prev;
        prev.next = node.next;
        node.next.prev = prev;
        node.prev = null;
        node.next = null;
    }

    /**
     * 删除尾部节点
     */
    private Node<K, V> removeLast() {
        if (headNode == null) {
            return null;
        }
        // The node just before the sentinel is the least recently used one.
        Node<K, V> removeNode = headNode.prev;
        Node<K, V> prev = removeNode.prev;
        prev.next = headNode;
        headNode.prev = prev;
        removeNode.prev = null;
        removeNode.next = null;
        return removeNode;
    }

    /**
     * 存入一个键值对，容量已满时淘汰最久未使用的一项并回调
     */
    public void cache(K key, V value, BiConsumer<K, V> consumer) {
        synchronized (this) {
            if (key == null) {
                throw new NullPointerException(" key is null.");
            }
            if (value == null) {
                throw new NullPointerException(" value is null.");
            }
            Node<K, V> node = index.get(key);
            // 如果存在，重新放入头部
            if (node != null) {
                // An existing key is moved to the front and takes the value passed in.
                node.value = value;
                remove(node);
                addFirst(node);
            } else {
                // Eviction happens only on a new key while size equals capacity, and the callback
                // runs inside the lock.
                if (capacity == index.size()) {
                    node = removeLast();
                    if (node != null) {
                        Log.i(TAG, node.key + " " + node.value);
                        index.remove(node.key);
                        consumer.accept(node.key, node.value);
                    }
                }
                node = new Node<>(key, value);
                index.put(node.key, node);
                addFirst(node);
            }
        }
    }

    public void clear() {
        synchronized (this) {
            // No callback is made here, unlike removeAll.
            for (Iterator<Map.Entry<K, Node<K, V>>> iterator = index.entrySet().iterator(); iterator.hasNext(); ) {
                Node<K, V> node = iterator.next().getValue();
                remove(node);
                iterator.remove();
            }
        }
    }

    public boolean contain(K key) {
        synchronized (this) {
            // Checks membership without changing recency.
            return index.containsKey(key);
        }
    }

    /**
     * 取出一个值
     */
    public V fetch(K key) {
        synchronized (this) {
            Node<K, V> node = index.get(key);
            // Null values are rejected by cache, so a null return means the key is absent. A hit
            // also counts as a use.
            if (node != null) {
                remove(node);
                addFirst(node);
                return node.value;
            }
        }
        return null;
    }

    /**
     * 移除某个键
     */
    public void remove(K key) {
        synchronized (this) {
            Node<K, V> node = index.get(key);
            if (node != null) {
                remove(node);
                index.remove(key);
            }
        }
    }

    /**
     * 移除全部并逐项回调
     */
    public void removeAll(BiConsumer<K, V> consumer) {
        synchronized (this) {
            if (headNode == null) {
                return;
            }
            // Callbacks follow HashMap iteration order, not recency.
            for (Map.Entry<K, Node<K, V>> entry : index.entrySet()) {
                remove(entry.getValue());
                consumer.accept(entry.getKey(), entry.getValue().value);
            }
            index.clear();
        }
    }

    public int size() {
        // Reads the map size without taking the lock.
        return index.size();
    }

}
