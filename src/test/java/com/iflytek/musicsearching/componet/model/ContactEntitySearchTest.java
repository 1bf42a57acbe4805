/*
 * Checks that ContactEntity.isFilterSuccess matches a query spelling the name's pinyin from its
 * first character, and rejects one starting mid-name.
 */
package com.iflytek.musicsearching.componet.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Contact search matches a name by the start of its pinyin. */
public class ContactEntitySearchTest {

    @Test
    public void contactIsFoundByPinyin() {
        ContactEntity contact = new ContactEntity("张小明", "13800138000");
        assertTrue(contact.isFilterSuccess("zhangxiao"));
        assertFalse(contact.isFilterSuccess("xiaoming"));
    }
}
