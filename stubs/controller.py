#!/usr/bin/env python3
"""Stand-in for the robot's controller board (the target), not the board itself.

Makes a pseudo-terminal pair in raw mode and links its slave end at PATH, so the simulator can
open PATH as its serial port. Every frame the simulator sends is printed on stdout, one a line,
without the carriage return; a '?' status request is answered with ACK (byte 6) unless --silent.
Every line read on stdin is sent as a frame: the text, its checksum (sum of the chars % 90 + 32)
and a carriage return. Runs until stdin closes or it is stopped.

Usage: python3 stubs/controller.py PATH [--silent]
"""
import os
import select
import signal
import sys
import tty


def frame(text):
    return text + chr(sum(map(ord, text)) % 90 + 32) + '\r'


def main():
    path = sys.argv[1]
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    silent = '--silent' in sys.argv[2:]
    master, slave = os.openpty()
    tty.setraw(slave)
    if os.path.lexists(path):
        os.remove(path)
    os.symlink(os.ttyname(slave), path)
    received = typed = b''
    try:
        while True:
            ready, _, _ = select.select([master, 0], [], [])
            if master in ready:
                received += os.read(master, 1024)
                while b'\r' in received:
                    text, received = received.split(b'\r', 1)
                    print(text.decode('latin-1'), flush=True)
                    if text.startswith(b'?') and not silent:
                        os.write(master, b'\x06')
            if 0 in ready:
                data = os.read(0, 1024)
                if not data:
                    break
                typed += data
                while b'\n' in typed:
                    line, typed = typed.split(b'\n', 1)
                    os.write(master, frame(line.decode('latin-1').strip()).encode('latin-1'))
    except KeyboardInterrupt:
        pass
    finally:
        os.remove(path)


if __name__ == '__main__':
    main()
