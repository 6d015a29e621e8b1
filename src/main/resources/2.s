pack /2.pak
map 2,/t.png
pos 103,236
npc 103,116,11,/n.png,/owner.s
npc 40,164,1,/n.png,/guest.s
