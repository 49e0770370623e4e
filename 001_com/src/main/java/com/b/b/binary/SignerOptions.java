package com.b.b.binary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * A parsed code signing block: its header, section headers, sections and merkle trees by file.
 */
public class SignerOptions {
    @Getter
    @Setter
    private BlockHeader footer;
    @Getter
    private final List<SectionHeader> headers = new ArrayList<>();
    private DigestBlock digestBlock;
    @Getter
    private Envelope envelope;
    @Getter
    private Archive archive;
    private final Map<String, byte[]> blocks = new HashMap<>();

    public void add(SectionHeader header) {
        headers.add(header);
    }

    public void add(DigestBlock digestBlock) {
        this.digestBlock = digestBlock;
    }

    public void add(Envelope envelope) {
        this.envelope = envelope;
    }

    public void add(Archive archive) {
        this.archive = archive;
    }

    public void putBlock(String name, byte[] tree) {
        blocks.put(name, tree);
    }

    public byte[] getBlock(String name) {
        return blocks.get(name);
    }
}
