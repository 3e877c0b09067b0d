#!/usr/bin/env python3
"""Writes a placeholder PNG of one solid colour: mkpng.py W H RRGGBB out.png"""
import os, struct, sys, zlib

def png(path, w, h, rgb):
    raw = b''.join(b'\x00' + bytes(rgb) * w for _ in range(h))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))
    os.makedirs(os.path.dirname(os.path.abspath(path)), exist_ok=True)
    open(path, 'wb').write(data)

if __name__ == '__main__':
    w, h, c, out = int(sys.argv[1]), int(sys.argv[2]), sys.argv[3].lstrip('#'), sys.argv[4]
    png(out, w, h, bytes.fromhex(c))
