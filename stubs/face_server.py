#!/usr/bin/env python3
# Stand-in for the outside Python face-detection server that PM_CallPythonScript.callScript talks to.
# It does no face detection: it takes one raw "<cmd>,<arg>" request per connection, as callScript
# sends it, and answers "<cmd>,<arg>,<size of the file arg in bytes>" (or "ERROR,<reason>"), then closes.
# Usage: python3 stubs/face_server.py [PORT]   (PORT defaults to 5000, PM_ComputerVisionUtils.getServerPort())
import os
import socketserver
import sys


class Handler(socketserver.BaseRequestHandler):
	def handle(self):
		request = self.request.recv(65536).decode("utf-8", "replace")
		cmd, _, arg = request.partition(",")
		if cmd == "close":
			reply = "close"
		elif os.path.isfile(arg):
			reply = "%s,%s,%d" % (cmd, arg, os.path.getsize(arg))
		else:
			reply = "ERROR,cannot read " + arg
		self.request.sendall(reply.encode("utf-8"))


if __name__ == "__main__":
	port = int(sys.argv[1]) if len(sys.argv) > 1 else 5000
	socketserver.TCPServer.allow_reuse_address = True
	with socketserver.TCPServer(("", port), Handler) as server:
		server.serve_forever()
